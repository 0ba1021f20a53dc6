package com.bradenex.mybswhealth.activities

/**
 * Enum defining all of the types of common web activity.
 */
enum class CommonWebEnum(val type: String) {
    /**
     * Order matters: CommonWebActivity picks an entry by its index, and 0 is the default.
     */
    GANEY_SURVEY("CommonWebActivity.Ganey"),
    MISC("CommonWebActivity.Misc")
}
