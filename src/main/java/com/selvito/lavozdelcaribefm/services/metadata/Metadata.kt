package com.selvito.lavozdelcaribefm.services.metadata

/** What the stream says is playing, from its ICY StreamTitle ('Artist - Song'). */
class Metadata(val artist: String?, val song: String?)
