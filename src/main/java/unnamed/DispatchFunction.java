/*
 * A single Function1 whose classId, fixed at construction, selects one of thirty unrelated
 * one-argument operations in invoke: serializer lookup and JSON setup, work database queries, JSON
 * text for media files and maps, view and color updates, and small conversions. Each branch casts
 * its argument to the type it expects, so a wrong argument fails with ClassCastException. Any
 * throwable from a branch leaves invoke unchanged through rethrow.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.zaldeno.core.activity.MainActivity;

import io.fenteno.ext.PLYDeeplinkManager;
import io.fenteno.ext.presentation.PLYPresentationBase;
import io.fenteno.internal.presentation.models.Action;
import io.fenteno.managers.PLYCampaignManager;
import io.fenteno.models.PLYCampaign;
import io.fenteno.network.PLYJsonProvider;
import io.fenteno.storage.internal.StorageJson;
import io.fenteno.views.flows.PLYFlowManager;
import io.fenteno.views.presentation.containers.VStackView;
import io.fenteno.views.presentation.views.FentenoView;

import java.io.File;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.PolymorphicSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.JsonBuilder;

public final class DispatchFunction implements Function1 {
    /**
     * Chooses the branch in invoke. Values 0 to 28 have their own case, and every other value runs
     * the default workspec count.
     */
    public final int classId;

    public DispatchFunction(int classId) {
        this.classId = classId;
    }

    /**
     * The second argument is not stored, so this constructor behaves like the one-argument form.
     */
    public DispatchFunction(int classId, Object obj) {
        this.classId = classId;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.classId) {
                case 0:
                    BillingEvent event = (BillingEvent) obj;
                    NativeBillingManager nativeBillingManager = NativeBillingManager.INSTANCE;
                    return event.payload.value;
                case 1:
                    Bundle bundle = (Bundle) obj;
                    return Unit.INSTANCE;
                case 2:
                    return StateMappers.map((StateSnapshot) obj);
                case 3:
                    return PLYCampaignManager.keyOf((PLYCampaign) obj);
                case 4:
                    return PLYDeeplinkManager.hex((Byte) obj);
                case 5:
                    return PLYFlowManager.presentationOf((PLYPresentationBase.Loaded) obj);
                case 6:
                    return PLYJsonProvider.configure((JsonBuilder) obj);
                case 7:
                    return FentenoView.Companion.presentationActionOf((Action) obj);
                case 8:
                    // Case 8 always throws NotSupportedError. The cast still runs first, so an
                    // argument that is not a ScopeReceiver fails with ClassCastException instead.
                    ScopeReceiver receiver = (ScopeReceiver) obj;
                    throw new NotSupportedError(0);
                case 9:
                    // Cases 9 and 10 need a list of exactly one serializer. CollectionsKt.single
                    // throws on an empty list or on one with two or more elements.
                    List serializers = (List) obj;
                    return new WrappingSerializer<>((KSerializer) CollectionsKt.single(serializers));
                case 10:
                    List delegateSerializers = (List) obj;
                    return new DelegatingSerializer<>((KSerializer) CollectionsKt.single(delegateSerializers));
                case 11:
                    // Case 11 is true only when the argument is null.
                    return Boolean.valueOf(obj == null);
                case 12:
                    // Case 12 falls back to a PolymorphicSerializer only for interfaces. A
                    // concrete class with no serializer yields null.
                    KClass classRef = (KClass) obj;
                    KSerializer serializer = SerializersKt.serializerOrNull(classRef);
                    if (serializer == null) {
                        if (JvmClassMappingKt.getJavaClass(classRef).isInterface()) {
                            serializer = new PolymorphicSerializer<>(classRef);
                        }
                        return serializer;
                    }
                    return serializer;
                case 13:
                    // Case 13 resolves the same way as case 12 and then wraps the result as
                    // nullable, so a missing serializer still yields null rather than a nullable
                    // wrapper.
                    KClass nullableClassRef = (KClass) obj;
                    KSerializer baseSerializer = SerializersKt.serializerOrNull(nullableClassRef);
                    if (baseSerializer == null) {
                        if (JvmClassMappingKt.getJavaClass(nullableClassRef).isInterface()) {
                            baseSerializer = new PolymorphicSerializer<>(nullableClassRef);
                        } else {
                            baseSerializer = null;
                        }
                    }
                    return baseSerializer != null ? BuiltinSerializersKt.getNullable(baseSerializer) : null;
                case 14:
                    return StorageJson.configure((JsonBuilder) obj);
                case 15:
                    // Case 15 ignores the context and returns a fixed 1.0. Case 16 returns the
                    // real display density, for example 2.0 on an xhdpi screen.
                    Context context = (Context) obj;
                    return Float.valueOf(1.0f);
                case 16:
                    return Float.valueOf(((Context) obj).getResources().getDisplayMetrics().density);
                case 17:
                    DbConnection connection = (DbConnection) obj;
                    // Case 17 collects column 0 of each row as text, one entry per distinct
                    // work_spec_id. The finally block closes the statement even when step or
                    // getText throws.
                    DbStatement statement = connection.prepare("SELECT DISTINCT work_spec_id FROM SystemIdInfo");
                    ArrayList ids;
                    try {
                        ids = new ArrayList<>();
                        while (statement.step()) {
                            ids.add(statement.getText(0));
                        }
                    } finally {
                        statement.close();
                    }
                    return ids;
                case 18:
                    DbStatement compiledStatement = (DbStatement) obj;
                    // Case 18 performs one step on the given statement and returns its result. It
                    // does not close the statement.
                    return Boolean.valueOf(compiledStatement.step());
                case 19:
                    DbStatement useStatement = (DbStatement) obj;
                    List arrayBuilder = CollectionsKt.createListBuilder();
                    while (useStatement.step()) {
                        // Each long in column 0 is narrowed to int, so a value above
                        // Integer.MAX_VALUE wraps; for example 4294967297 becomes 1.
                        arrayBuilder.add((int) useStatement.getLong(0));
                    }
                    return CollectionsKt.build(arrayBuilder);
                case 20:
                    StarProjection projection = (StarProjection) obj;
                    return "*";
                case 21:
                    return VStackView.addTo((FrameLayout) obj);
                case 22:
                    // Case 22 describes a media file as JSON: its size in bytes, plus its
                    // last-modified time and duration, both converted from milliseconds to whole
                    // seconds. A duration text of "90500" gives 90, and missing or non-numeric
                    // text gives 0.
                    File mediaFile = (File) obj;
                    long filesize = mediaFile.length();
                    long created = mediaFile.lastModified() / 1000;
                    long duration = 0;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // A failure to open or read the file is only logged and leaves duration at 0.
                    // release runs in finally, so the retriever is freed on every path.
                    try {
                        retriever.setDataSource(mediaFile.getAbsolutePath());
                        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        Long parsedDuration;
                        long durationMs;
                        if (durationText != null && (parsedDuration = StringsKt.toLongOrNull(durationText)) != null) {
                            durationMs = parsedDuration;
                        } else {
                            durationMs = 0L;
                        }
                        duration = durationMs / 1000;
                    } catch (Exception e) {
                        String message = "Could not get duration for file " + mediaFile.getName() + ": " + e.getMessage();
                        Log.w("NVX (NovaWorks)", message);
                    } finally {
                        retriever.release();
                    }
                    String fileName = mediaFile.getName();
                    StringBuilder json = new StringBuilder("{\n                \"filename\": \"");
                    // Backslashes are doubled before quotes are escaped, because the reverse order
                    // would double the backslashes added for quotes. For example, a"b becomes
                    // a\"b.
                    json.append(fileName.replace("\\", "\\\\").replace("\"", "\\\""));
                    json.append("\",\n                \"filesize\": ");
                    json.append(filesize);
                    StringOutlines.appendLongBetween(json, ",\n                \"created\": ", created, ",\n                \"duration\": ");
                    return BuilderOutlines.appendAndBuild(duration, "\n            }", json);
                case 23:
                    String value = (String) obj;
                    return "\"" + value + "\"";
                case 24:
                    return StringOutlines.concat("\"", (String) obj, "\"");
                case 25:
                    Map file = (Map) obj;
                    // Case 25 formats a file map as a JSON object, adding filePath only when that
                    // key exists. Any other absent key prints as null text, so a missing name
                    // gives "name": "null" and a missing size gives "size": null.
                    String filePath = file.containsKey("filePath") ? ",\"filePath\": \"" + file.get("filePath") + "\"" : "";
                    Object category = file.get("category");
                    Object name = file.get("name");
                    Object description = file.get("description");
                    Object size = file.get("size");
                    Object sizeFormatted = file.get("sizeFormatted");
                    Object estimatedSize = file.get("estimatedSize");
                    String fileJson = "\n                        {\n                            \"category\": \"" + category + "\",\n                            \"name\": \"" + name + "\",\n                            \"description\": \"" + description + "\",\n                            \"size\": " + size + ",\n                            \"sizeFormatted\": \"" + sizeFormatted + "\",\n                            \"estimatedSize\": " + estimatedSize + filePath + "\n                        }";
                    // trimIndent drops the blank first line and the indentation common to all
                    // lines.
                    return StringsKt.trimIndent(fileJson);
                case 26:
                    String hexColor = (String) obj;
                    // Case 26 sets the color only when the weak reference exists, still holds an
                    // activity, and that activity is a MainActivity; otherwise it does nothing. A
                    // string that Color.parseColor rejects is logged rather than thrown, and the
                    // branch returns Unit on every path.
                    Reference weakActivity = WebViewFragment.getWeakActivity();
                    Activity activity;
                    if (weakActivity != null) {
                        activity = (Activity) weakActivity.get();
                    } else {
                        activity = null;
                    }
                    MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                    if (mainActivity != null) {
                        try {
                            mainActivity.setWebBackgroundColor(Color.parseColor(hexColor));
                        } catch (Exception e2) {
                            StringOutlines.logJoined("[WebViewFragment] Failed to set color due to error: ", e2.getMessage(), AppLog.INSTANCE, "NVX (NovaWorks)");
                        }
                    }
                    return Unit.INSTANCE;
                case 27:
                    NamedComponent component = (NamedComponent) obj;
                    // Case 27 uses the runtime class, so a subclass instance reports the
                    // subclass's simple name.
                    return component.getClass().getSimpleName();
                case 28:
                    DbConnection progressConnection = (DbConnection) obj;
                    // Case 28 removes every WorkProgress row. The statement is closed in finally
                    // even if step throws.
                    DbStatement deleteStatement = progressConnection.prepare("DELETE FROM WorkProgress");
                    try {
                        deleteStatement.step();
                    } finally {
                        deleteStatement.close();
                    }
                    return Unit.INSTANCE;
                default:
                    DbConnection workConnection = (DbConnection) obj;
                    // The default branch counts workspec rows that have non-empty
                    // content_uri_triggers and a state other than 2, 3 or 5. If step returns no
                    // row, the count is 0.
                    DbStatement countStatement = workConnection.prepare("Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)");
                    int count;
                    try {
                        count = countStatement.step() ? (int) countStatement.getLong(0) : 0;
                    } finally {
                        countStatement.close();
                    }
                    return Integer.valueOf(count);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is. The
        // RuntimeException return type only lets invoke write throw rethrow(...) so the compiler
        // accepts it.
        throw (T) thrown;
    }
}
