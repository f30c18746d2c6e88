import com.google.inject.AbstractModule
import ping.PingController

/**
  * Sets up custom components for Play.
  */
class Module extends AbstractModule {
  /**
   * Configure the application's bindings.
   */
  override def configure() {
    // Eager singletons are built at startup rather than on first request.
    bind(classOf[MainController]).asEagerSingleton()
    bind(classOf[PingController]).asEagerSingleton()
  }
}
