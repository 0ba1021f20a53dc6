/*
 * Part of the local replacement server (see LocalServer): devices (auth/device/*, passcode and
 * fingerprint tokens, push registration), contact preferences, password change and reset, and the
 * patient's display name and photo.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.UUID;

final class AccountServices
{
    AccountServices(Router r)
    {
        r.service("auth/device/add", this::addDevice);
        r.service("auth/device/list", this::listDevices);
        r.service("auth/device/remove", this::removeDevices);
        r.service("auth/device/removeall", c -> {
            c.session.user.add("devices", new JsonArray());
            return c.success("RemoveDevicesResponse", "Success", true);
        });
        r.service("auth/device/save", this::saveDevice);
        r.service("preferences/getPatientPreferences", c -> c.ok(c.xml("GetPrefsResponse")
                .el("EmailAddress", Util.str(c.patient(), "Email")).el("PhoneNumber", Util.str(c.patient(), "Phone"))));
        r.service("preferences/savePreferencesReview", this::savePreferences);
        r.service("auth/SetNewPassword", c -> setPassword(c, null));
        r.service("auth/ResetPassword", c -> setPassword(c, c.in().text("OldPassword")));
        r.service("preferences/setPatientDisplayName", this::setDisplayName);
        r.service("preferences/setMyChartPatientPhoto", this::setPhoto);
        r.service("preferences/removeMyChartPatientPhoto", c -> {
            patientAt(c).remove("Photo");
            return c.success("RemovePatientPhotoResponse", "Status", 1);
        });
    }

    private static JsonArray devices(Router.Ctx c)
    {
        return Util.arr(c.session.user, "devices");
    }

    /** Registers this device for passcode/fingerprint login after checking the password; answers its token. */
    private LocalServer.Response addDevice(Router.Ctx c)
    {
        Xml.In in = c.in();
        JsonObject user = c.store.user(in.text("Username"));
        Xml x = c.xml("AddDeviceResponse");
        if (user == null || user != c.session.user || !Util.str(user, "password").equals(in.text("Password")))
        {
            return c.ok(x.el("Status", user != null && user != c.session.user ? 303 : 2).el("AuthenticationToken", ""));
        }
        String id = in.text("ID");
        JsonObject device = Util.find(devices(c), "ID", id);
        if (device == null)
        {
            device = new JsonObject();
            device.addProperty("ID", id);
            device.addProperty("LinkedInstantUTC", Util.format(new Date(), "utc"));
            devices(c).add(device);
        }
        device.addProperty("Name", in.text("Name"));
        device.addProperty("Model", in.text("Model"));
        device.addProperty("AppID", in.text("AppID"));
        device.addProperty("Status", 0);
        String token = UUID.randomUUID().toString();
        device.addProperty("_token", token);
        return c.ok(x.el("Status", 300).el("AuthenticationToken", token));
    }

    private LocalServer.Response listDevices(Router.Ctx c)
    {
        Xml x = c.xml("ArrayOfDevice");
        for (JsonElement d : devices(c))
        {
            x.json("Device", d);
        }
        return c.ok(x);
    }

    private LocalServer.Response removeDevices(Router.Ctx c)
    {
        List<String> ids = c.in().texts("string");
        ids.addAll(c.in().texts("ID"));
        JsonArray devices = devices(c);
        boolean removed = false;
        for (int i = devices.size() - 1; i >= 0; i--)
        {
            if (ids.contains(Util.str(devices.get(i).getAsJsonObject(), "ID")))
            {
                devices.remove(i);
                removed = true;
            }
        }
        return c.success("RemoveDevicesResponse", "Success", removed);
    }

    /** Push notification registration of a device (created unless SuppressDeviceCreation). */
    private LocalServer.Response saveDevice(Router.Ctx c)
    {
        Xml.In in = c.in();
        JsonObject device = Util.find(devices(c), "ID", in.text("ID"));
        if (device == null)
        {
            if (in.bool("SuppressDeviceCreation"))
            {
                return c.success("SaveDeviceResponse", "Success", false);
            }
            device = new JsonObject();
            device.addProperty("ID", in.text("ID"));
            device.addProperty("LinkedInstantUTC", Util.format(new Date(), "utc"));
            device.addProperty("Status", 0);
            devices(c).add(device);
        }
        device.addProperty("AppID", in.text("AppID"));
        device.addProperty("Name", in.text("DeviceName"));
        device.addProperty("PNToken", in.text("PNToken"));
        device.addProperty("PNStatus", in.text("PNStatus"));
        device.addProperty("OSVersion", in.text("OSVersion"));
        device.addProperty("SenderID", in.text("SenderID"));
        return c.success("SaveDeviceResponse", "Success", true);
    }

    private LocalServer.Response savePreferences(Router.Ctx c)
    {
        String phone = c.in().text("Phone");
        boolean phoneValid = phone.isEmpty() || phone.replaceAll("[^0-9]", "").length() >= 10;
        if (phoneValid)
        {
            JsonObject p = c.patient();
            if (!c.in().text("Email").isEmpty())
            {
                p.addProperty("Email", c.in().text("Email"));
            }
            if (!phone.isEmpty())
            {
                p.addProperty("Phone", phone);
            }
        }
        return c.ok(c.xml("PreferencesReviewAlertResponse").el("IsPhoneValid", phoneValid).el("Success", phoneValid)
                .el("HasMismatchedEmail", false).el("HasMismatchedPhone", false).el("ContactVerificationDisabled", true));
    }

    /** Status codes: 1 success, 2 wrong old password, 3 bad length, 10 same as the current one. */
    private LocalServer.Response setPassword(Router.Ctx c, String oldPassword)
    {
        JsonObject user = c.session.user;
        String password = c.in().text("NewPassword");
        int min = (int) Math.max(1, Util.num(c.store.server(), "passwordMinLength"));
        int max = 128;
        int status;
        if (oldPassword != null && !oldPassword.equals(Util.str(user, "password")))
        {
            status = 2;
        }
        else if (password.length() < min || password.length() > max)
        {
            status = 3;
        }
        else if (password.equals(Util.str(user, "password")))
        {
            status = 10;
        }
        else
        {
            status = 1;
            user.addProperty("password", password);
            if ("PasswordExpired".equals(Util.str(user, "status")))
            {
                user.addProperty("status", "Success");
            }
        }
        return c.ok(c.xml("SetPasswordResponse").el("PasswordStatus", status).el("MinPasswordLength", min).el("MaxPasswordLength", max));
    }

    /** The patient named by the body's PatientIndex (the calls post without an index in the address). */
    private static JsonObject patientAt(Router.Ctx c)
    {
        String index = c.in().text("PatientIndex");
        return c.store.patient(c.session.patientId(index.isEmpty() ? c.index : Integer.parseInt(index)));
    }

    private LocalServer.Response setDisplayName(Router.Ctx c)
    {
        patientAt(c).addProperty("DisplayName", c.in().text("DisplayName"));
        return c.success("SetPatientDisplayNameResponse", "Status", 1);
    }

    private LocalServer.Response setPhoto(Router.Ctx c)
    {
        String data = c.in().text("Data").replaceAll("\\s", "");
        if (data.isEmpty())
        {
            return c.success("SetPatientPhotoResponse", "Status", 0);
        }
        patientAt(c).addProperty("Photo", data);
        return c.success("SetPatientPhotoResponse", "Status", 1);
    }
}
