/*
 * Resolves Compose Multiplatform string resources to text during composition, with or without
 * format arguments.
 */
package com.zaltalin.ui_utils.resources

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun StringResource.toActualString() = stringResource(this)

@Composable
fun StringResource.toActualString(formatArgs: Array<Any>): String = stringResource(this, *formatArgs)

/**
 * The block runs only when condition is true; otherwise the receiver itself is resolved.
 */
@Composable
fun StringResource.ifThen(condition: Boolean, block: () -> StringResource) = stringResource(if (condition) block() else this)
