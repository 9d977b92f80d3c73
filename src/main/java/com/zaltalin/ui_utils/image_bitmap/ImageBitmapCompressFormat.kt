/*
 * Enumerates image formats in three groups: common to both platforms, Android-only WebP variants,
 * and iOS-only formats.
 */
package com.zaltalin.ui_utils.image_bitmap

enum class ImageBitmapCompressFormat {
    // Common formats
    COMMON_WEBP,
    COMMON_JPEG,
    COMMON_PNG,

    // Android formats
    ANDROID_WEBP_LOSSLESS,
    ANDROID_WEBP_LOSSY,

    // iOS formats
    IOS_BMP,
    IOS_GIF,
    IOS_ICO,
    IOS_WBMP,
    IOS_PKM,
    IOS_KTX,
    IOS_ASTC,
    IOS_DNG,
    IOS_HEIF
}
