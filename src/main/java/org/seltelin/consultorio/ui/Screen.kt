/*
 * A closed set of navigation destinations: singleton objects for fixed screens, and data classes
 * carrying an id for screens about one item.
 */
package org.seltelin.consultorio.ui

sealed interface Screen {
    data object Home : Screen
    data object Agenda : Screen
    data object Chats : Screen
    data object Settings : Screen
    data object CalendarSettings : Screen
    data object BusyHours : Screen
    data object EditProfile : Screen
    data object EditSchedule : Screen
    data object EditContact : Screen
    /**
     * Data class equality means two Detail values with the same id compare equal.
     */
    data class Detail(val id: String) : Screen
    data class Referral(val id: String) : Screen
    data class Treatment(val id: String) : Screen
    data class Chat(val id: String) : Screen
}
