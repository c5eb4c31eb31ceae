/*
 * A checked exception with no fields, message or cause of its own.
 */
package app.collector;

class SslSetupException extends Exception {
}
