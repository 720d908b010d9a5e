// Stands in for the error-reporting SDK's serializer i0_2 (outside code): writes an event as JSON.
package io.sentry

import java.io.Writer
import org.json.JSONObject

class i0_2 {

    fun a(event: h3_2, writer: Writer) {
        writer.write(JSONObject(event.fields).toString())
    }
}
