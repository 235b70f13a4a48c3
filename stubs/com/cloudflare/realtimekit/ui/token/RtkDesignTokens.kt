// Stand-in for the RealtimeKit UI kit's design tokens (com.cloudflare.realtimekit.ui.token), beside the meeting
// client stand-in: the colours and corner style the app hands to the meeting screen. Colours are ARGB ints.
package com.cloudflare.realtimekit.ui.token

class RtkDesignTokens(val colors: RtkColorTokens, val borderRadius: RtkBorderRadiusToken)

class RtkColorTokens(val brand: BrandColor, val background: BackgroundColor, val text: TextColor, val status: StatusColor, val videoBackground: Int)

class BrandColor(val shade300: Int, val shade400: Int, val shade500: Int, val shade600: Int, val shade700: Int)

class BackgroundColor(val shade600: Int, val shade700: Int, val shade800: Int, val shade900: Int, val shade1000: Int)

class TextColor(val onBrand: TextColorOnBrand, val onBackground: TextColorOnBackground) {
    class TextColorOnBrand(val shade1000: Int, val shade900: Int, val shade800: Int, val shade700: Int, val shade600: Int)
    class TextColorOnBackground(val shade1000: Int, val shade900: Int, val shade800: Int, val shade700: Int, val shade600: Int)
}

class StatusColor(val success: Int, val warning: Int, val danger: Int)

enum class RtkBorderRadiusToken { ExtraRounded }
