package com.common.app.model;

import java.util.Observable;

/**
 * Filter choices for a product list, observed by the list adapter. Empty texts mean no filter, and
 * equal lower and higher prices turn the price filter off.
 */
public class SelectedOptions extends Observable {

    private String color = "";
    private String size = "";
    private String material = "";
    private double lowerPrice = 0;
    private double higherPrice = 0;
    private String searchCriteria = "";

    public String getColor() { return color; }

    public String getSize() { return size; }

    public String getMaterial() { return material; }

    public double getLowerPrice() { return lowerPrice; }

    public double getHigherPrice() { return higherPrice; }

    public String getSearchCriteria() { return searchCriteria; }
}
