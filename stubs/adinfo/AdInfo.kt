// Stand-in for the ad SDK's description of a loaded ad: network, placement, creative, type, unit, deep link.
package adinfo

class AdInfo(
    val adn: String?,
    val adp: String?,
    val adc: String?,
    val adt: String?,
    val adu: String?,
    val addl: String?
)
