// Stand-in for the maker's library: station type and rights constants.
package fr.aquasys.constants

object StationTypeConstants {
  val TYPE_STATION_PLUVIO = "PLUVIOMETRY"
  val ALL = "ALL"
  val FORBIDEN = "FORBIDEN"
}
