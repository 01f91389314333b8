/*
 * Category entry with an ID and a name, plus an isSelected flag for selection state.
 */
package com.symetix.model;

public class CategoryListData {
    public String categoryID;
    public String categoryName;
    public boolean isSelected;
}
