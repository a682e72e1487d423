#!/usr/bin/env python3
"""Stand-in for the topics and audio Bible download servers, on this machine only.

Listens on 127.0.0.1 at the port given (the one `topicsUrl` and `audio_bible_url` name), over HTTPS
with the certificate build/link-resources.sh makes in target/, and serves:
  /topics.json                    the topic list in topics.json beside this file
  /<folder>/<book>/<chapter>.mp3  that chapter of src/main/assets/data.db, spoken by espeak-ng, in MP3 (lame)
Anything else, an unknown book or chapter included, answers 404. It stops when its input closes.
Usage: python3 stubs/server/server.py PORT
"""
import http.server, json, os, re, sqlite3, ssl, subprocess, sys, threading

here = os.path.dirname(os.path.abspath(__file__))
root = os.path.join(here, '..', '..')


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        chapter = re.fullmatch(r'/[^/]+/(\d+)/(\d+)\.mp3', self.path)
        if self.path == '/topics.json':
            with open(os.path.join(here, 'topics.json'), encoding='utf-8') as f:
                self.reply('application/json', json.dumps(json.load(f)['topics']).encode())
        elif chapter:
            book, number = map(int, chapter.groups())
            with sqlite3.connect(os.path.join(root, 'src/main/assets/data.db')) as db:
                name = db.execute('SELECT name FROM books WHERE id = ?', (book,)).fetchone()
                verses = db.execute('SELECT text FROM verses WHERE bk = ? AND chapter = ? ORDER BY verse',
                                    (book, number)).fetchall()
            if not verses:
                return self.send_error(404)
            text = f'{name[0]}, chapter {number}. ' + ' '.join(v[0] for v in verses)
            wav = subprocess.run(['espeak-ng', '--stdout'], input=text.encode(), capture_output=True, check=True).stdout
            self.reply('audio/mpeg', subprocess.run(['lame', '--quiet', '-', '-'], input=wav,
                                                    capture_output=True, check=True).stdout)
        else:
            self.send_error(404)

    def reply(self, kind, body):
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = http.server.ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
tls.load_cert_chain(os.path.join(root, 'target/stub-server.pem'), os.path.join(root, 'target/stub-server.key'))
server.socket = tls.wrap_socket(server.socket, server_side=True)
threading.Thread(target=lambda: (sys.stdin.read(), server.shutdown()), daemon=True).start()
print(f'listening on https://localhost:{sys.argv[1]}/', flush=True)
server.serve_forever()
