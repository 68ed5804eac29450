package com.zalrofen.moninter.com.response;

import com.zalrofen.moninter.model.Category;

import java.util.ArrayList;

/**
 * Classe <b>CategoryResponse</b><br/>
 * Simple classe heritant de Arraylist de Category
 */
@SuppressWarnings("serial")
public class CategoryResponse extends ArrayList<Category> {
    /**
     * Fixed so serialized instances stay readable after the class changes.
     */
    protected static final long serialVersionUID = 1L;
}
