/*
 * Two strings naming a database file and the path it sits under.
 */
package com.example.myclock.constant;

public class Sql {
    public static final String DB_PATH = "schema";
    public static final String DB_NAME = "health.db";
}
