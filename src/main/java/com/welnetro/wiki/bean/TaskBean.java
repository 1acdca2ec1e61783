/*
 * Fields are package-private with no accessors, so only this package can reach them.
 */
package com.welnetro.wiki.bean;

public class TaskBean {
    int participants;//参与数
    String name;
    String picture;
    int state;
    int price;
}
