/*
 * Plain field holder for one school's id, name, short name and a res string.
 */
package com.solvobex.data;

public class BaseSchoolMsg {
    public int schoolId;
    public String schoolName,res,shortName;
}
