package unnamed

abstract class Namespace {
  /**
   * Token declares no members; instances are distinguished only by identity.
   */
  class Token
}
