/*
 * Maps each password email language to the language code held in rawValue.
 */
package com.mitano.userplatform.constant

enum class PasswordEmailLanguage(var rawValue: String) {
    English("en"),
    Chinese("zh")
}
