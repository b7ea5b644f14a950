package com.fentatec.neuromultiplatform.data.storage.remote_storage.pack

private const val DEFAULT_COVER_LARGE_URL =
    "https://parse-server.example/parse/files/YOUR_PARSE_APP_ID/384f950b339ce5ea8b5877be12aa9215_img_pack_essential_artifakt%404x.jpg"
private const val DEFAULT_COVER_LARGE_NAME = "a6a626122ddafead1f9c540fc1957bd4_img_store_cover_uwbass_1.jpg"
/**
 * The URL percent-encodes '@' as %40, while the matching file name keeps the literal '@'.
 */
private const val DEFAULT_COVER_SMALL_URL =
    "https://parse-server.example/parse/files/YOUR_PARSE_APP_ID/40304b690457717d5a09b63474c13c9d_ic_artifakt_pack_cover_grid%401x.png"
private const val DEFAULT_COVER_SMALL_NAME = "40304b690457717d5a09b63474c13c9d_ic_artifakt_pack_cover_grid@1x.png"
