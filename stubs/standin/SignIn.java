// Stand-in for the sign-in service, which is outside this project: puts a member that the server stand-in
// knows (stubs/data/members.txt, with its key and level) into the app's LocalDatabase, as a sign-in would.
package standin;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quasarix.otoreport.library.LocalDatabase;

import java.io.IOException;
import java.util.Map;

public class SignIn {
    public static void signIn(Context context, String memberId) throws IOException {
        ContentValues row = new ContentValues();
        row.put("id", 1);
        for (Map.Entry<String, String> field : StandInServer.readTable("members.txt", "idmem").get(memberId).entrySet()) {
            row.put(field.getKey(), field.getValue());
        }
        LocalDatabase.getInstance(context).getWritableDatabase().insertWithOnConflict("user", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
