package com.cysanix.clink.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.cysanix.clink.libraries.calllog.CallLogImpl;
import com.cysanix.clink.libraries.calllog.CallLogItem;
import com.cysanix.clink.libraries.calllog.CallLogItems;
import com.cysanix.clink.libraries.utils.EndianUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The .clk backup file: an "SCDH" header followed by the component's JSON. */
@RunWith(RobolectricTestRunner.class)
public class HeaderIOTest {

    private static File newFile() throws Exception {
        return new File(Files.createTempDirectory("clk").toFile(), "CallLog.clk");
    }

    @Test
    public void headerIsWrittenBeforeDataAndSkippedWhenReading() throws Exception {
        File file = newFile();
        HeaderData header = new HeaderData();
        header.id = "C";
        header.count = 1;
        header.date = "20240101";
        header.passwd = "비밀";    // multibyte: the length must count bytes
        assertTrue(HeaderIO.writeHeader(header, file.getPath()));

        CallLogImpl impl = new CallLogImpl(RuntimeEnvironment.getApplication(), new ComponentOptions());
        CallLogItem call = new CallLogItem();
        call.Type = "2";
        call.Number = "01012345678";
        call.Date = 42L;
        CallLogItems items = new CallLogItems();
        items.setCallLogItems(new ArrayList<>(java.util.List.of(call)));
        assertEquals(UDM.RESULT_CODE.SUCCESS, impl.writeStreamItems(file.getPath(), items));

        HeaderInfo info = HeaderIO.readHeader(file.getPath());
        assertEquals("C", info.data.id);
        assertEquals(1, info.data.count);
        assertEquals("비밀", info.data.passwd);
        String json = new com.google.gson.Gson().toJson(header, HeaderData.class);
        assertEquals(8 + json.getBytes(StandardCharsets.UTF_8).length, info.getHeaderSize());

        CallLogItems read = (CallLogItems) impl.readStreamItems(file.getPath());
        assertEquals(1, read.getCallLogItems().size());
        assertEquals("01012345678", read.getCallLogItems().get(0).Number);
        assertEquals(42L, read.getCallLogItems().get(0).Date);
    }

    @Test
    public void fileWithoutValidHeaderGivesNoHeader() throws Exception {
        File plain = newFile();
        Files.write(plain.toPath(), "[{\"Type\":\"1\"}]".getBytes(StandardCharsets.UTF_8));
        assertNull(HeaderIO.readHeader(plain.getPath()));

        File corrupt = newFile();
        try (FileOutputStream out = new FileOutputStream(corrupt)) {
            out.write("SCDH".getBytes(StandardCharsets.US_ASCII));
            EndianUtils.writeSwappedInteger(out, 1000);   // longer than what follows
            out.write("{}".getBytes(StandardCharsets.US_ASCII));
        }
        assertNull(HeaderIO.readHeader(corrupt.getPath()));

        assertNull(HeaderIO.readHeader(new File(plain.getParentFile(), "none.clk").getPath()));
    }
}
