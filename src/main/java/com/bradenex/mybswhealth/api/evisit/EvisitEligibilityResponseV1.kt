package com.bradenex.mybswhealth.api.evisit

/**
 * A user's e-visit eligibility, as the e-visit service answers it.
 */
class EvisitEligibilityResponseV1
