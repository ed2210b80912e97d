/*
 * Names the screens that a menu option can open as a fragment.
 */
package com.draronor.platform.ui.other

enum class FragmentEnum {   HOME, REFLECTIONS, FORMS, GROUPS, ROOMS, SETTINGS }
