package errors

/**
 * An error that the game reports; it carries the game's own message and stack.
 */
class ReportedException(message: String) : Exception(message)
