/*
 * The genders a user can choose when registering, including company.
 */
package com.renmedex.model.misc

enum class Gender {
    FEMALE,
    MALE,
    COMPANY,
    DIVERSE
}
