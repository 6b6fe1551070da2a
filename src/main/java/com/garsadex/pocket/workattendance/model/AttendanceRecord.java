package com.garsadex.pocket.workattendance.model;

public class AttendanceRecord {
}
