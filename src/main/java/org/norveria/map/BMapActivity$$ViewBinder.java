/*
 * ButterKnife view binder for BMapActivity: bind looks up three required views by id, casts them
 * and stores them in the activity's map, location-button and marker-panel fields, and unbind sets
 * those three fields back to null.
 */
package org.norveria.map;

import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;

public class BMapActivity$$ViewBinder<T extends BMapActivity>
		implements
			ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		
		// The quoted field text is used only in the error ButterKnife raises when a required view
		// is missing.
		target.mapView = finder.castView((View) finder.findRequiredView(source, R.id.bmap_view, "field 'mMapView'"),
						R.id.bmap_view,
						"field 'mMapView'");
		target.locationButton = finder.castView((View) finder.findRequiredView(source, R.id.locat_mode,
						"field 'locationImageView'"),
						R.id.locat_mode,
						"field 'locationImageView'");
		target.markerInfoLayout = finder
				.castView((View) finder.findRequiredView(
						source,
						R.id.id_marker_info,
						"field 'mMarkerLy'"),
						R.id.id_marker_info,
						"field 'mMarkerLy'");
	}

	@Override
	public void unbind(T target) {
		target.mapView = null;
		target.locationButton = null;
		target.markerInfoLayout = null;
	}
	
}
