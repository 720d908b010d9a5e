// Stands in for the error-reporting SDK's event class h3_2 (outside code): an event's fields.
package io.sentry

class h3_2(val fields: Map<String, Any?>)
