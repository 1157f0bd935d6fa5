package com.brivorio.tv

/**
 * Declares an empty public class with no members or behavior.
 */
class MainActivityExternalSyntheticApiModelOutline0
