/*
 * Stand-in for the handbook server (https://api.floracare.example/api/), which is not available
 * here. It serves the paths and query parameters that FlowerBaodianApi declares, from the data file
 * stubs/handbook.json (read relative to the project directory), filtering by module, category,
 * month and region and paging the article list. Tests start it on a free port and point the app at
 * it with System.setProperty("handbook.baseUrl", "http://127.0.0.1:<port>/api/"); main runs it
 * standalone.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

object HandbookServer {
    private val gson = Gson()

    /** Starts on 127.0.0.1:[port] (0 picks a free port); the caller stops it with stop(0). */
    fun start(port: Int = 0, dataFile: File = File("stubs/handbook.json")): HttpServer {
        val data = dataFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/api/baodian/") { ex ->
            try {
                route(data, ex)
            } catch (e: NumberFormatException) {
                send(ex, 400, error("参数格式错误"))
            }
        }
        server.start()
        return server
    }

    private fun route(data: JsonObject, ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/baodian/")
        val q = query(ex.requestURI.rawQuery)
        when {
            ex.requestMethod != "GET" -> send(ex, 405, error("不支持的请求方法"))
            path == "modules" -> send(ex, 200, items(data.list("modules")))
            path == "categories" -> {
                val module = q["moduleCode"] ?: return send(ex, 400, error("缺少 moduleCode"))
                send(ex, 200, items(data.list("categories").filter { it.str("moduleCode") == module }))
            }
            path == "articles" -> {
                val module = q["moduleCode"]
                val categoryId = q["categoryId"]?.toInt()
                val page = q["page"]?.toInt() ?: 1
                val pageSize = q["pageSize"]?.toInt() ?: 20
                if (page < 1 || pageSize < 1) return send(ex, 400, error("分页参数错误"))
                val all = data.list("articles").filter {
                    (module == null || it.str("moduleCode") == module) &&
                        (categoryId == null || it.get("categoryId").asInt == categoryId)
                }
                val body = JsonObject().apply {
                    add("items", JsonArray().also { arr ->
                        all.drop((page - 1) * pageSize).take(pageSize).forEach(arr::add)
                    })
                    addProperty("total", all.size)
                    addProperty("page", page)
                    addProperty("pageSize", pageSize)
                }
                send(ex, 200, body)
            }
            path.startsWith("articles/") -> {
                val id = path.removePrefix("articles/").toInt()
                val article = data.list("articles").firstOrNull { it.get("id").asInt == id }
                if (article == null) send(ex, 404, error("文章不存在")) else send(ex, 200, article)
            }
            path == "calendar" -> {
                val module = q["moduleCode"] ?: return send(ex, 400, error("缺少 moduleCode"))
                val month = q["month"]?.toInt()
                val region = q["region"]
                send(ex, 200, items(data.list("calendar").filter {
                    it.str("moduleCode") == module &&
                        (month == null || it.get("month").asInt == month) &&
                        (region == null || it.str("regionName") == region)
                }))
            }
            else -> send(ex, 404, error("接口不存在"))
        }
    }

    private fun JsonObject.list(key: String): List<JsonObject> = getAsJsonArray(key).map { it.asJsonObject }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun items(list: List<JsonObject>) = JsonObject().apply {
        add("items", JsonArray().also { arr -> list.forEach(arr::add) })
    }

    private fun error(message: String) = JsonObject().apply { addProperty("message", message) }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate { pair ->
            val (k, v) = (pair.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun send(ex: HttpExchange, status: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val server = HandbookServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Handbook stand-in server on http://127.0.0.1:${server.address.port}/api/")
}
