/*
 * Gives a property delegate that hands back a MutableStateFlow seeded from a JSON string kept in a
 * SavedStateHandle. On creation it reads the stored string and decodes it, with transient fields
 * taken from the encoded default. It falls back to defaultValue when nothing is stored or decoding
 * fails. A collector launched in the ViewModel's scope then writes each emitted value back under
 * the same key, leaving out transient fields, for as long as that scope runs.
 */
package com.zaltalin.ui_utils.state_flows

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.serialization.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Provides a [MutableStateFlow] that is restored from and persisted to this [SavedStateHandle]
 * as JSON. Properties listed in [transientProperties] are always taken from [defaultValue].
 */
inline fun <reified T : Any, D> SavedStateHandle.getMutableStateFlow2(
    viewmodel: ViewModel,
    key: String?,
    defaultValue: T,
    transientProperties: Set<String>
): PropertyDelegateProvider<Any, ReadOnlyProperty<Any, MutableStateFlow<T>>> =
    PropertyDelegateProvider { thisRef, property ->
        val handle = this
        val coroutineScope = viewmodel.viewModelScope
        val viewModelClassName = thisRef::class.simpleName ?: "UnknownViewModel"
        // With a null key the owner's simple class name and the property name are joined, e.g.
        // "LoginViewModel" and "state" give "LoginViewModel_state".
        val actualKey = key ?: "${viewModelClassName}_${property.name}"

        val serializer = serializer<T>()
        val json = Json {
            // Fields equal to their defaults are still written, so the default object built below
            // holds every transient key it needs.
            encodeDefaults = true
        }

        val savedState = handle.get<String>(actualKey)
        val initialValue = savedState?.let {
            if (transientProperties.isEmpty()) {
                runCatching { json.decodeFromString(serializer, it) }.getOrNull() ?: defaultValue
            } else {
                val savedJsonObject = json.parseToJsonElement(it).jsonObject
                // Create a JsonObject from the default value to see the structure
                val defaultJsonObject = json.encodeToJsonElement(serializer, defaultValue).jsonObject
                // Saved fields are kept unless transient, and transient fields come from the
                // default; a transient key missing from the default object is simply not added.
                val patchedJsonObject = buildJsonObject {
                    // 1. Add all properties from the saved state...
                    savedJsonObject.forEach { (key, value) ->
                        // ...except the transient ones
                        if (key !in transientProperties) {
                            put(key, value)
                        }
                    }
                    // 2. Manually add the transient properties from the default values.
                    transientProperties.forEach { transientKey ->
                        defaultJsonObject[transientKey]?.let { defaultValue ->
                            put(transientKey, defaultValue)
                        }
                    }
                }
                runCatching {
                    json.decodeFromJsonElement(serializer, patchedJsonObject)
                }.getOrNull() ?: defaultValue
            }
        } ?: defaultValue

        val stateFlow = MutableStateFlow(initialValue)
        stateFlow.onEach { newValue ->
            // Persist every new value, leaving out the transient properties
            handle[actualKey] = if (transientProperties.isEmpty()) {
                json.encodeToString(serializer, newValue)
            } else {
                // Only top-level keys are filtered: {"a":1,"b":2} with transient {"b"} is stored
                // as {"a":1}.
                val encoded = json.encodeToJsonElement(serializer, newValue).jsonObject
                JsonObject(encoded.filterKeys { it !in transientProperties }).toString()
            }
        }.launchIn(coroutineScope)

        // Every read of the property returns this same flow instance.
        ReadOnlyProperty { _, _ -> stateFlow }
    }
