/*
 * Codes for how a PIN is delivered, by SMS or email, held as digit strings.
 */
package com.mitano.userplatform.constant

enum class PinWay(var raw: String) {
    Sms("1"),
    Email("2");
}
