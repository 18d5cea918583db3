/*
 * Checks small helpers: SaveUtil's member and agreement counters, isNotNull on strings and arrays,
 * FileUtil's file info and size text, and StringUtil's money format. The first assertions expect
 * SaveUtil's values at their starting state.
 */
package com.garmevex.sjhfz.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun memberTypeFeedsMemberAndMemberNum() {
        assertFalse(SaveUtil.member)
        // Member type 7 counts as a member and 1 does not; memberNum keeps the raw type either
        // way.
        SaveUtil.setMember(7)
        assertTrue(SaveUtil.getMember())
        assertEquals(7, SaveUtil.memberNum)
        SaveUtil.setMember(1)
        assertFalse(SaveUtil.member)
        assertEquals(1, SaveUtil.getMemberNum())
    }

    @Test
    fun agreementAndChatSetUpFlagsStartUnset() {
        assertTrue(SaveUtil.private)
        assertEquals(1, SaveUtil.getPrivateNum())
        SaveUtil.setPrivateNum()
        assertEquals(2, SaveUtil.getPrivateNum())
    }

    @Test
    fun isNotNullLooksInsideArrays() {
        // One null or one empty element is enough to make an array fail, through both the vararg
        // function and the extension.
        assertFalse(isNotNull(arrayOf<String?>(null)))
        assertFalse(arrayOf<String?>("").isNotNull())
        assertTrue(isNotNull(*arrayOf<String?>("token")))
        assertFalse((null as String?).isNotNull())
        assertTrue("token".isNotNull())
    }

    @Test
    fun fileInfoAndSizeText() {
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(2048)) }
        val info = FileUtil.getFileInfoFromFile(file)
        assertEquals(file.name, info.fileName)
        assertEquals(file.absolutePath, info.filePath)
        assertEquals(2048L, info.fileSize)
        assertEquals(DateUtil.TimeYMDHM(file.lastModified().toString()), info.time)
        // Sizes step by 1024: 512 stays in bytes with no decimals, 2048 becomes 2.00KB, and
        // 3145728 (3 × 1024 × 1024) becomes 3.00MB.
        assertEquals("512B", FileUtil.FormetFileSize(512))
        assertEquals("2.00KB", FileUtil.FormetFileSize(2048))
        assertEquals("3.00MB", FileUtil.FormetFileSize(3145728))
    }

    @Test
    fun moneyHasTwoDecimals() {
        assertEquals("5.90", StringUtil.ifMoney("5.9"))
        // A value that comes from a subtraction must still come out with exactly two decimals.
        assertEquals("4.90", StringUtil.ifMoney((5.9 - 1.0).toString()))
    }
}
