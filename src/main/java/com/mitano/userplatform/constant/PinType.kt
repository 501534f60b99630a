/*
 * Codes for the purpose a PIN is requested for, held as digit strings in raw.
 */
package com.mitano.userplatform.constant

enum class PinType(var raw: String) {
    SignIn("0"),
    SignUp("1"),
    ModifyPassword("2"),
    RetrievePassword("3");
}
