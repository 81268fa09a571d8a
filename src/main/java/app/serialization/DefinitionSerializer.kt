package app.serialization

import com.norsalix.green.generalcocossdk.jsb.nativecall.NativeCallBase
import org.json.JSONObject

/**
 * Describes a call host as JSON: its class and the class of the wrapper it holds, if any.
 */
class DefinitionSerializer {
    fun serialize(definition: NativeCallBase): String = JSONObject()
        .put("host", definition.javaClass.name)
        .put("wrapper", definition.wrapper?.javaClass?.name)
        .toString()
}
