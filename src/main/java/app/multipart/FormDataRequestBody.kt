package app.multipart

import M3.F_2
import M3.I_2
import M3.g_2
import M3.i_2
import N3.c_2
import Z3.e_2

class FormDataRequestBody(private val formData: I_2) : c_2.a_2() {
    /**
     * The form is encoded once at construction, so a() always matches the length of the bytes d()
     * returns.
     */
    private val data = e_2.d(F_2.b(formData))
    private val size = data.size.toLong()
    private val mediaType = i_2.b(g_2.a_2.a(), Charsets.UTF_8)

    override fun a(): Long = size

    override fun b(): g_2 = mediaType

    override fun d(): ByteArray = data
}
