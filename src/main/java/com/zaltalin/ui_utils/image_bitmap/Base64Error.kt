/*
 * Lists three Base64 error kinds: blank text, null bytes, or too few bytes.
 */
package com.zaltalin.ui_utils.image_bitmap

enum class Base64Error { BLANK, BYTES_NULL, BYTES_SMALL }
