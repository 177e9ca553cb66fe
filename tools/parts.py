"""The part of the work (exclude/<part>.txt) that each source file belongs to (path relative to src/main/java)."""
import re

DEVICE = {"LanScanner", "ModuleWifiScanUtil", "MatchPadder", "Wifi", "WifiUtil", "CheckForLocal",
          "NetworkConnectionDetector", "CheckInternetConnection", "AddDeviceName"}

def part(path):
    p = path.replace("com/syroza/internetofthings/", "")
    name = re.sub(r"\.(kt|java)$", "", p.split("/")[-1])
    if p.startswith("app/") or p.startswith("com/") or name.endswith("Kt"):
        return "data"
    if p.startswith(("models/", "database/", "views/EmptyFragment")):
        return "data"
    if p.startswith("utility/"):
        return "start" if name in DEVICE else "data"
    if p.startswith(("aws/", "dynamoDbOperations/", "dynamodbMapper/", "service/", "sns/", "data_migration_api/")):
        return "setup" if name == "UartService" else "cloud"
    if p.startswith(("tcp/", "views/login/", "views/forgot_password/", "views/qrcode/")) or "/" not in p \
            or p.startswith("views/BaseActivity"):
        return "start"
    if p.startswith(("views/homecontrol/", "views/dashboard/", "views/customviews/", "views/camera/")):
        return "home"
    if p.startswith(("views/scene/", "views/schedule/", "views/rule/", "geofence/")):
        return "automation"
    if p.startswith(("views/settings/", "views/lock/", "views/guest/", "views/linked_accounts/")):
        return "settings"
    if p.startswith(("views/configuration/", "views/addappliance/", "views/imageoperations/", "widget/")):
        return "setup"
    return "data"
