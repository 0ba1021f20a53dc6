package com.brivitra.patientengagement.homepage.menu;

/**
 * Implemented by components which can be collapsed according to a percentage.
 */
public interface ICollapsible {

    /**
     * Invoked when this view should be 'collapsed' to the supplied percentage.
     *
     * @param percentage the percentage to collapse it to
     */
    void collapse(float percentage);
}
