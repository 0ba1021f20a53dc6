package com.bradenex.mybswhealth.api.evisit

/**
 * A proxy subject's e-visit details.
 */
class EVisitInfo
