/*
 * Plain mutable holder of a point of interest's weight, cuisine and price, read and written only
 * through its accessors; unset fields stay 0.0 or null.
 */
package com.intel.context.behavior;

/**
 * Weight of a point of interest with its cuisine and price.
 */
public class PointOfInterest {
    private double weight;
    private String cuisine;
    private double price;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getCuisine() {
        return cuisine;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
