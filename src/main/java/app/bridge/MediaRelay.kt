/*
 * Serializes a NativeCallBase definition to JSON with this instance's DefinitionSerializer and
 * hands the text to a_2.a.
 */
package app.bridge

import app.serialization.DefinitionSerializer
import com.norsalix.green.generalcocossdk.jsb.nativecall.NativeCallBase

class MediaRelay {

    private val serializer = DefinitionSerializer()

    fun sendDefinition(definition: NativeCallBase, callback: Any?) {
        val json = serializer.serialize(definition)
        android.support.v4.media.a_2.a(json)
    }
}
