package com.soldetia.bean;

/**
 * A cart row. HCartFragment only declares a list of them; its rows are kept as ItemMyCart.
 */
public class ItemCart {
}
