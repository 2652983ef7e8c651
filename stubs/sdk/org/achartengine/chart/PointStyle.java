// Stand-in for achartengine's point styles.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
