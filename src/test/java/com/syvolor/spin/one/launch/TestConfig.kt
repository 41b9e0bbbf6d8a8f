package com.syvolor.spin.one.launch

import example.config.ConfigServer
import java.io.File

/** Serves a copy of stubs/config from [folder], with [edit] applied to index_21.json. */
fun serveConfig(folder: File, edit: (String) -> String = { it }) {
    File("stubs/config").copyRecursively(folder, overwrite = true)
    val index = File(folder, "index_21.json")
    index.writeText(edit(index.readText()))
    ConfigServer.start(folder)
}

/** The shipped config with both checks switched off by the server. */
val noChecks = { json: String -> json.replace("\"LicenseCheck\": true", "\"LicenseCheck\": false").replace("\"StoreCheck\": true", "\"StoreCheck\": false") }
