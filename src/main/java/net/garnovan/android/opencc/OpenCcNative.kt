/*
 * Converts Chinese text between Simplified and Traditional through the opencc4j utilities, picking
 * the general, Taiwan or Hong Kong converter by the config code.
 */
package net.garnovan.android.opencc

import android.content.Context
import com.github.houbb.opencc4j.util.ZhConverterUtil
import com.github.houbb.opencc4j.util.ZhHkConverterUtil
import com.github.houbb.opencc4j.util.ZhTwConverterUtil

object OpenCcNative {
    /**
     * For example, "s2t" turns 汉字 into 漢字; any other code, empty included, throws
     * IllegalArgumentException.
     */
    fun convert(context: Context, text: String, config: String): String = when (config) {
        "s2t" -> ZhConverterUtil.toTraditional(text)
        "t2s" -> ZhConverterUtil.toSimple(text)
        "s2tw" -> ZhTwConverterUtil.toTraditional(text)
        "tw2s" -> ZhTwConverterUtil.toSimple(text)
        "s2hk" -> ZhHkConverterUtil.toTraditional(text)
        "hk2s" -> ZhHkConverterUtil.toSimple(text)
        else -> throw IllegalArgumentException("Unknown config: $config")
    }
}
