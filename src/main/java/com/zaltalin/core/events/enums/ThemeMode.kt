/*
 * Three theme choices: fixed light, fixed dark, or follow the system.
 */
package com.zaltalin.core.events.enums

enum class ThemeMode { LIGHT, DARK, SYSTEM }
