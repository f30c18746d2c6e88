// Stand-in for the maker's library: statistic constants.
package fr.aquasys.rabbitmq.api.application.constants

object StatisticEventTypeConstants {
  val STATION = "STATION"
}

object StatisticModuleConstants {
  val PLUVIOMETRY = "PLUVIOMETRY"
}
