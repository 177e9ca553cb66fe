package com.syroza.internetofthings.utility

class CompressRawData {


    /**
     *
     * @param rawDataAc is a string of this form: 220,333,458,123,125,20, ....
     * @return  compressed numbers in 8 bit format (number range: 1 to 255)
     *
     * Ac data should be in range 1 to 65535.
     * If it is more than 255 then it will send 255 followed by other data
     *
     * If no is 123(0x7B), 125(0x7D), 255(0xFF) then it will reduce that number by one.
     */


    fun compress(rawDataAc: String): String {


        var rawDataAc2 = rawDataAc.trim()
        // An empty input throws here, at index -1.
        if (rawDataAc2[rawDataAc2.length - 1] == ',') {
            rawDataAc2 = rawDataAc2.substring(0, rawDataAc2.length - 1)
        }

        rawDataAc2 = rawDataAc2.trim()
        var data = ""

        val sb = StringBuilder("")

        val arrRawDataAc2 = rawDataAc2.split(",").toTypedArray()

        for (i in arrRawDataAc2.indices) {
            // A blank or non-numeric entry, such as one from ",,", throws NumberFormatException.
            var value = arrRawDataAc2[i].trim().toInt()

            if (value == 0) value = 1 //zero is sent as 1
            // Values 123, 125 and 255 are lowered by one, so they never appear as single bytes.
            // 255 is emitted only as the two-byte marker.
            if (value == 123 || value == 125 || value == 255) {
                value -= 1
            }

            if (value > 255) {
                //it has only 2 bytes
                sb.append(255.toChar())

                // Example: 300 becomes 255, 1, 44. A lower byte of 0, as in 512, is written as 1,
                // as a single 0 is.
                var upper = value shr 8
                var lower = value and 255

                if (upper == 123 || upper == 125 || upper == 255) {
                    upper -= 1
                }

                sb.append(upper.toChar())

                if (lower == 0) lower = 1 //zero is sent as 1
                if (lower == 123 || lower == 125 || lower == 255) {
                    lower -= 1
                }

                sb.append(lower.toChar())

            } else {
                //it has only 1 bytes
                sb.append(value.toChar())
            }
        }

        // Every value becomes one char, with code 1–255, per output byte.
        data = sb.toString()


        return data
    }
}
