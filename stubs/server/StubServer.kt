// Stand-in, started in-process by the tests and the README's start, for the two outside servers
// that the app asks, on http://localhost:8765 (the app's settings rto_server and sheets_host):
// - the RTO's vehicle-registration lookup: GET /rto/vehicle/{number} answers a JSON object of
//   heading to value, in the record's order, from vehicles.csv, or 404 for a number it doesn't hold;
// - the Google Sheets API values call: GET /v4/spreadsheets/{id}/values/{range} answers
//   {"values": [[...], ...]} with the cells that the A1 range (such as Sheet5!A2:C) selects from
//   the sheet's file, Sheet5.csv.
// The data files lie beside this one; their cells hold no commas.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object StubServer {
    private val folder = File("stubs/server")
    private val gson = Gson()

    private val server: HttpServer by lazy {
        val server = HttpServer.create(InetSocketAddress("localhost", 8765), 0)
        server.createContext("/rto/vehicle/") { exchange -> lookUpVehicle(exchange) }
        server.createContext("/v4/spreadsheets/") { exchange -> readValues(exchange) }
        server.start()
        server
    }

    @JvmStatic
    fun start() {
        server
    }

    private fun rows(file: File): List<List<String>> {
        return file.readLines().filter { it.isNotBlank() }.map { it.split(",") }
    }

    private fun lookUpVehicle(exchange: HttpExchange) {
        val number = exchange.requestURI.path.removePrefix("/rto/vehicle/")
        val rows = rows(File(folder, "vehicles.csv"))
        val vehicle = rows.drop(1).firstOrNull { it[0] == number }
        if (vehicle == null) {
            reply(exchange, 404, gson.toJson(mapOf("error" to "No vehicle with number $number")))
        } else {
            reply(exchange, 200, gson.toJson(rows[0].zip(vehicle).toMap()))
        }
    }

    private fun readValues(exchange: HttpExchange) {
        val range = exchange.requestURI.path.substringAfter("/values/")
        val sheet = File(folder, range.substringBefore('!') + ".csv")
        if (!range.contains('!') || !sheet.isFile) {
            reply(exchange, 400, gson.toJson(mapOf("error" to "Unable to parse range: $range")))
            return
        }
        val cells = range.substringAfter('!').split(':')
        val (fromColumn, fromRow) = cell(cells[0])
        val (toColumn, toRow) = cell(cells.last())
        val rows = rows(sheet)
        val values = rows.take(toRow ?: rows.size).drop((fromRow ?: 1) - 1)
                .map { row -> row.drop(fromColumn).take(toColumn - fromColumn + 1) }
        reply(exchange, 200, gson.toJson(mapOf("values" to values)))
    }

    /** The 0-based column and the 1-based row, if given, of an A1 cell such as "C" or "A2". */
    private fun cell(a1: String): Pair<Int, Int?> {
        val letters = a1.takeWhile { it.isLetter() }
        val column = letters.fold(0) { number, letter -> number * 26 + (letter.uppercaseChar() - 'A' + 1) } - 1
        return Pair(column, a1.substring(letters.length).toIntOrNull())
    }

    private fun reply(exchange: HttpExchange, status: Int, json: String) {
        val body = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
