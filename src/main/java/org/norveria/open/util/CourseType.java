/*
 * Holds a course type as a display name paired with an integer code, set and read through plain
 * accessors with no checks.
 */
package org.norveria.open.util;

public class CourseType {
    private String typeName;
    private int typeCode;

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeCode(int typeId) {
        this.typeCode = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
