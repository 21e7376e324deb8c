package com.cysanix.clink.libraries.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.calllog.CallLogItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilTest {

    private static final Type LIST = new TypeToken<List<CallLogItem>>() {}.getType();

    @Test
    public void encryptedSectionIsReadFromItsByteWindow() throws Exception {
        List<CallLogItem> calls = new ArrayList<>();
        for (int i = 0; i < 40; i++) {    // JSON well over one 1024-byte read
            CallLogItem c = new CallLogItem();
            c.Type = "1";
            c.Number = "0101234" + i;
            c.Date = 1000L + i;
            calls.add(c);
        }
        String json = new Gson().toJson(calls, LIST);
        String encrypted = CipherUtil.simpleEncryption(json);
        assertNotEquals(json, encrypted);
        assertEquals(json, CipherUtil.simpleDecryption(encrypted));

        byte[] prefix = "HEADER-BYTES".getBytes(StandardCharsets.US_ASCII);
        byte[] body = encrypted.getBytes(StandardCharsets.US_ASCII);
        File file = Files.createTempFile("section", ".clk").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(prefix);
            out.write(body);
            out.write("TRAILING-SECTION".getBytes(StandardCharsets.US_ASCII));
        }

        @SuppressWarnings("unchecked")
        List<CallLogItem> read = (List<CallLogItem>) GsonUtil.jsonReader("CallLog", LIST, file.getPath(),
                prefix.length, prefix.length + body.length, true);
        assertEquals(40, read.size());
        assertEquals("010123439", read.get(39).Number);
        assertEquals(1039L, read.get(39).Date);
    }

    @Test
    public void writerAndReaderReportBadInput() throws Exception {
        File file = Files.createTempFile("calls", ".json").toFile();
        assertEquals(UDM.RESULT_CODE.ERROR_NO_DATA, GsonUtil.jsonWriter("CallLog", null, LIST, file.getPath(), false));
        assertEquals(UDM.RESULT_CODE.ERROR_SYSTEM,
                GsonUtil.jsonWriter("CallLog", new ArrayList<CallLogItem>(), LIST, new File(file, "sub/x.json").getPath(), false));

        Files.write(file.toPath(), "[{\"Type\":".getBytes(StandardCharsets.UTF_8));
        assertNull(GsonUtil.jsonReader("CallLog", LIST, file.getPath()));
        assertNull(CipherUtil.simpleDecryption("not base64 ***"));
        assertNull(GsonUtil.jsonReader("CallLog", LIST, file.getPath() + ".missing"));
    }
}
