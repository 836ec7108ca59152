/*
 * Two-argument function whose behavior is set by the opcode fixed at construction; opcode is its
 * only state, so calls are independent. Most opcodes are shaped as fold steps over coroutine
 * context elements: they take the accumulator first and the element second and return the new
 * accumulator. Opcodes 13 to 18 instead turn an HTTP status code and body into an Outcome that
 * holds either a parsed value or an Outcome.Failure. Opcodes 8 and 9 delegate to attribute calls,
 * 11 and 12 filter a scope against a list, and any unlisted opcode falls to the default search
 * step.
 */
package unnamed;

import io.fenteno.managers.PLYManager;
import io.fenteno.storage.userData.PLYUserAttributeSource;
import io.fenteno.storage.userData.PLYUserDataStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CopyableThreadContextElement;
import kotlinx.coroutines.ThreadContextElement;

import org.json.JSONObject;

public final class ContextReducer implements Function2 {
   public final int opcode;
   public ContextReducer(int opcode) {
      super();
      this.opcode = opcode;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      Object result = first;
      switch (opcode) {
         case 0: {
            // This case only pairs the two arguments.
            return new Pair<>(first, second);
         }
         case 1: {
            // Each thread context element has updateThreadContext applied during the fold; the
            // returned state goes to values[size] and the element to items[size], so one index
            // pairs them. Both arrays must have room for every such element, or the writes go out
            // of bounds.
            Accumulator accumulator = (Accumulator) first;
            CoroutineContext.Element element = (CoroutineContext.Element) second;
            if (element instanceof ThreadContextElement) {
               ThreadContextElement threadElement = (ThreadContextElement) element;
               Object oldState = threadElement.updateThreadContext(accumulator.context);
               Object[] values = accumulator.values;
               int size = accumulator.size;
               values[size] = oldState;
               ThreadContextElement[] items = accumulator.items;
               accumulator.size = size + 1;
               items[size] = threadElement;
            }

            return accumulator;
         }
         case 2: {
            String acc = (String) first;
            CoroutineContext.Element element = (CoroutineContext.Element) second;
            String text;
            // Joins element strings with ", ": from "" the first element gives "A" and the next
            // gives "A, B", so no leading separator appears.
            if (acc.length() == 0) {
               text = element.toString();
            } else {
               StringBuilder builder = new StringBuilder(acc);
               builder.append(", ").append(element);
               text = builder.toString();
            }

            return text;
         }
         case 3: {
            // Returns the accumulator untouched, whatever the element.
            return first;
         }
         case 4: {
            CoroutineContext acc = (CoroutineContext) first;
            CoroutineContext.Element element = (CoroutineContext.Element) second;
            CoroutineContext combined = element;
            // Adds the element the way context addition does: an element with the same key is
            // removed first, and a continuation interceptor ends up in the last, outermost
            // position. Example: acc holds a job and a dispatcher and the element is a name;
            // remaining keeps both, the interceptor is found, left is the job, and the result is
            // ((job, name), dispatcher). If removing the key leaves nothing, the element alone is
            // returned.
            CoroutineContext remaining = acc.minusKey(element.getKey());
            EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
            if (remaining != empty) {
               ContinuationInterceptor.Key key = ContinuationInterceptor.Key;
               ContinuationInterceptor interceptor = (ContinuationInterceptor) remaining.get(key);
               if (interceptor == null) {
                  combined = new CombinedContext(remaining, element);
               } else {
                  CoroutineContext left = remaining.minusKey(key);
                  if (left == empty) {
                     combined = new CombinedContext(combined, interceptor);
                  } else {
                     combined = new CombinedContext(new CombinedContext(left, element), interceptor);
                  }
               }
            }

            return combined;
         }
         case 5: {
            boolean found = (Boolean) first;
            CoroutineContext.Element element = (CoroutineContext.Element) second;
            // Starting from false, the result turns true at the first CopyableThreadContextElement
            // and stays true.
            return found
                  || element instanceof CopyableThreadContextElement
               ? true
               : false;
         }
         case 6: {
            CoroutineContext acc = (CoroutineContext) first;
            CoroutineContext.Element element = (CoroutineContext.Element) second;
            // Rebuilds a context for a child: copyable thread context elements are replaced by
            // their copyForChild result, and the others are added unchanged.
            return element instanceof CopyableThreadContextElement
               ? acc.plus(((CopyableThreadContextElement) element).copyForChild())
               : acc.plus(element);
         }
         case 7:
            // Boxed equality that also accepts nulls, through Intrinsics.areEqual.
            return Intrinsics.areEqual(first, second);
         case 8:
            return PLYManager.userAttribute((String) first, (PLYUserAttributeSource) second);
         case 9:
            return PLYUserDataStorage.removeAttribute((String) first, (PLYUserAttributeSource) second);
         case 10: {
            int count = (Integer) first;
            CoroutineContext.Element element = (CoroutineContext.Element) second;
            // Adds one per call and ignores the element, so folding from 0 yields the element
            // count.
            return count + 1;
         }
         case 11: {
            Scope scope = (Scope) first;
            List list = (List) second;
            ArrayList copy = ScopeFilters.copyOf(SequenceOptions.DEFAULT, list, true);
            return ScopeFilters.filterWith(scope, copy, new ListPredicate(1, list));
         }
         case 12: {
            Scope scope = (Scope) first;
            List list = (List) second;
            ArrayList copy = ScopeFilters.copyOf(SequenceOptions.DEFAULT, list, true);
            // Same filtering as opcode 11 but with predicate kind 2, and the match is wrapped in
            // an Optional.
            ScopeMatch match = ScopeFilters.filterWith(scope, copy, new ListPredicate(2, list));
            return match != null ? Optional.of(match) : null;
         }
         case 13: {
            int code = (Integer) first;
            String body = (String) second;
            Object value;
            // Only 200 counts as success; other codes fail with messageFor(code). On 200 the
            // result copies just already_claimed and item, and a body that is not JSON or lacks
            // either key becomes the unexpected-response failure.
            if (code != 200) {
               value = new Outcome.Failure(new Exception(ApiResponses.Errors.messageFor(code)));
            } else {
               try {
                  JSONObject response = new JSONObject(body);
                  value = new JSONObject().put("already_claimed", response.getBoolean("already_claimed"))
                        .put("item", response.getJSONObject("item"));
               } catch (Exception e) {
                  value = new Outcome.Failure(new Exception("Unexpected response from the server"));
               }
            }

            return new Outcome<>(value);
         }
         case 14: {
            int code = (Integer) first;
            String body = (String) second;
            Object value;
            parse: {
               // Success needs exactly 201; 429 gets its own rate-limit message and other codes
               // use messageFor.
               if (code != 201) {
                  value = new Outcome.Failure(new Exception(code == 429 ? "Too many requests, try again later"
                        : ApiResponses.Errors.messageFor(code)));
               } else {
                  try {
                     JSONObject response = new JSONObject(body);
                     String token = response.getString("token");
                     String expiresAt = response.getString("expires_at");
                     Regex pattern = ApiResponses.tokenPattern();
                     // The token must fully match tokenPattern and expires_at must be non-blank.
                     // Only then does break parse skip the failure assignment below; a token that
                     // fails either check falls through to the generic failure.
                     if (pattern.matches(token)) {
                        if (!StringsKt.isBlank(expiresAt)) {
                           value = new JSONObject().put("token", token).put("expires_at", expiresAt);
                           break parse;
                        }
                     }
                     value = new Outcome.Failure(new Exception("Unexpected response from the server"));
                  } catch (Exception e) {
                     value = new Outcome.Failure(new Exception("Unexpected response from the server"));
                  }
               }
            }

            return new Outcome<>(value);
         }
         case 15: {
            int code = (Integer) first;
            String body = (String) second;
            Object value;
            if (code != 200) {
               value = new Outcome.Failure(new Exception(ApiResponses.Errors.messageFor(code)));
            } else {
               try {
                  // On 200 the value is the items array itself; a missing or non-array items key
                  // becomes the unexpected-response failure.
                  value = new JSONObject(body).getJSONArray("items");
               } catch (Exception e) {
                  value = new Outcome.Failure(new Exception("Unexpected response from the server"));
               }
            }

            return new Outcome<>(value);
         }
         case 16: {
            int code = (Integer) first;
            String body = (String) second;
            Object value;
            // Any 2xx succeeds with Unit and the body is ignored; 401 maps to not_registered, 422
            // to rejected, and everything else, 3xx and 5xx included, to server_error.
            if (200 <= code && code < 300) {
               value = Unit.INSTANCE;
            } else if (code == 401) {
               value = new Outcome.Failure(new Exception("not_registered"));
            } else if (code == 422) {
               value = new Outcome.Failure(new Exception("rejected"));
            } else {
               value = new Outcome.Failure(new Exception("server_error"));
            }

            return new Outcome<>(value);
         }
         case 17: {
            int code = (Integer) first;
            String body = (String) second;
            Object value;
            // 401 is not_registered, and 403, 409 and 422 are rejected; other non-2xx codes are
            // server_error. A 2xx body must have status "ok" or it is server_error too.
            if (code == 401) {
               value = new Outcome.Failure(new Exception("not_registered"));
            } else if (code != 403 && code != 409 && code != 422) {
               if (200 <= code && code < 300) {
                  try {
                     JSONObject response = new JSONObject(body);
                     if (!Intrinsics.areEqual(response.optString("status"), "ok")) {
                        value = new Outcome.Failure(new Exception("server_error"));
                     } else {
                        JSONObject item = response.optJSONObject("item");
                        Object parsedItem;
                        if (item != null) {
                           // An item counts only with id above 0, a non-empty key and a value
                           // entry. For example id 0 or a missing key drops it, and the result
                           // still succeeds, with state and item set to JSONObject.NULL.
                           if (item.optLong("id", 0L) > 0L) {
                              String key = item.optString("key");
                              if (key.length() <= 0 || !item.has("value")) {
                                 item = null;
                              }
                           } else {
                              item = null;
                           }
                           if (item != null) {
                              parsedItem = new JSONObject().put("id", item.getLong("id"))
                                    .put("key", item.getString("key"))
                                    .put("value", item.optString("value"));
                           } else {
                              parsedItem = null;
                           }
                        } else {
                           parsedItem = null;
                        }
                        value = new JSONObject().put("state", response.optString("state"))
                              .put("item", parsedItem == null ? JSONObject.NULL : parsedItem);
                     }
                  } catch (Exception e) {
                     value = new Outcome.Failure(new Exception("server_error"));
                  }
               } else {
                  value = new Outcome.Failure(new Exception("server_error"));
               }
            } else {
               value = new Outcome.Failure(new Exception("rejected"));
            }

            return new Outcome<>(value);
         }
         case 18: {
            int code = (Integer) first;
            String body = (String) second;
            Object value;
            // 401 is not_registered. A 2xx body needs status "ok" and a subscription object, which
            // SubscriptionTask.Parser.parse turns into the value. Anything else, a parse exception
            // included, is server_error.
            if (code == 401) {
               value = new Outcome.Failure(new Exception("not_registered"));
            } else if (200 <= code && code < 300) {
               try {
                  JSONObject response = new JSONObject(body);
                  JSONObject subscription = response.optJSONObject("subscription");
                  if (Intrinsics.areEqual(response.optString("status"), "ok") && subscription != null) {
                     value = SubscriptionTask.Parser.parse(subscription);
                  } else {
                     value = new Outcome.Failure(new Exception("server_error"));
                  }
               } catch (Exception e) {
                  value = new Outcome.Failure(new Exception("server_error"));
               }
            } else {
               value = new Outcome.Failure(new Exception("server_error"));
            }

            return new Outcome<>(value);
         }
         case 19: {
            CoroutineContext.Element element = (CoroutineContext.Element) second;
            // Counts thread context elements but keeps a lone one as it is; the accumulator is 0,
            // a single element, or an Integer. Trace from 0: thread element A returns A; B sees a
            // non-Integer, treats it as 1 and returns 2; C returns 3. Other elements leave the
            // accumulator unchanged.
            if (element instanceof ThreadContextElement) {
               Integer count;
               if (first instanceof Integer) {
                  count = (Integer) first;
               } else {
                  count = null;
               }

               int value;
               if (count != null) {
                  value = count;
               } else {
                  value = 1;
               }

               result = value == 0 ? element : Integer.valueOf(value + 1);
            }

            return result;
         }
         default: {
            ThreadContextElement found = (ThreadContextElement) first;
            CoroutineContext.Element element = (CoroutineContext.Element) second;
            // Keeps the first thread context element found: a non-null accumulator is returned as
            // is, so later elements never replace it, and starting from null with no such element
            // the result stays null.
            return found != null
               ? found
               : element instanceof ThreadContextElement ? (ThreadContextElement) element : null;
         }
      }
   }
}
