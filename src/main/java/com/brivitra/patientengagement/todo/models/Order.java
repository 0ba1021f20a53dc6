package com.brivitra.patientengagement.todo.models;

/**
 * An empty placeholder model for order tasks; it has no properties.
 */
public class Order { }
