package com.zalrofen.moninter.model;

/**
 * Splash screen ad: the same image set as a home image, one URL per screen density.
 */
public class Ad extends HomeImage {
}
