/*
 * Serializable model that pairs a district's numeric id and title with one schedule item, using
 * plain getters and setters with no validation.
 */
package de.milerex.apps.zix0e9.modules.garbage.model;

import java.io.Serializable;

public class GarbageDistrictItem implements Serializable {
    private int id;
    private String title;
    private ScheduleItem schedule;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ScheduleItem getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleItem schedule) {
        this.schedule = schedule;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
