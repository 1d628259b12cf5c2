package com.obdedex.com.api.model;

/**
 * One row of "my projects" by date: type 1 holds a project, type 0 an empty day to fill.
 * The date (yyyy-MM-dd) is set only on the first row of its day; month is zero-based.
 */
public class MyProjectModel {

    private int type;
    private String date;
    private int year;
    private int month;
    private int day;
    private ProjectModel projectModel;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public ProjectModel getProjectModel() {
        return projectModel;
    }

    public void setProjectModel(ProjectModel projectModel) {
        this.projectModel = projectModel;
    }
}
